package com.weltaria.api.base;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;
@RunWith(RobolectricTestRunner.class)
public class ScratchApiTest {
    @Test public void t() throws Exception {
        android.content.res.AssetManager a = RuntimeEnvironment.getApplication().getAssets();
        for (String p : new String[]{"api_res","api_res/ban","api_res/ban/cn","api_res/ban/cn/game1001_ban.png"})
            System.out.println("LIST " + p + " -> " + Arrays.toString(a.list(p)));
        java.io.File f = new java.io.File(com.weltaria.api.utils.StoragePathUtils.getApiDir(), "api_res/ban/cn");
        System.out.println("MK " + f.mkdirs() + " " + f.exists() + " " + f);
    }
}
