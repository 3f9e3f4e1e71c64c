/*
 * FileProvider subclass that only adds a debug log line on creation.
 */
package com.weltaria.common;

import android.support.v4.content.FileProvider;
import android.util.Log;

public class DBTFileProvider extends FileProvider {

    @Override
    public boolean onCreate() {
        Log.d("DBT-DBTFileProvider", "onCreate");
        return super.onCreate();
    }
}
