package com.weltaria.scratchcommon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.weltaria.common.BaseActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchCommonTest {
    @Test
    public void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File f = new File(app.getFilesDir(), "dl dir/x.apk");
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) { o.write("hello".getBytes()); }
        BaseActivityHelper.installApk(app, f);
        Intent i = shadowOf(app).getNextStartedActivity();
        System.out.println("URI " + i.getData() + " " + i.getType() + " " + i.getFlags());
        InputStream in = app.getContentResolver().openInputStream(i.getData());
        byte[] b = new byte[10]; int n = in.read(b);
        assertEquals("hello", new String(b, 0, n));
    }
}
