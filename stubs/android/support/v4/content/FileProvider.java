/* Stand-in for the support library's FileProvider (absent from support-v4 r7): onCreate and the content URI of a
   file, mapped through the paths resource that the provider's android.support.FILE_PROVIDER_PATHS meta-data names
   (content://<authority>/<name of the root>/<path under it>); a file under no configured root is refused.
   Only external-files-path roots are read, the one kind the paths resource uses.
   Serving the file is not here. */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    @Override
    public boolean onCreate() {
        return true;
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        XmlResourceParser in = info == null ? null : info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        if (in == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        String path;
        String rootName = null;
        String rootPath = null;
        try {
            path = file.getCanonicalPath();
            for (int type = in.next(); type != XmlPullParser.END_DOCUMENT; type = in.next()) {
                File base = type == XmlPullParser.START_TAG && "external-files-path".equals(in.getName())
                        ? context.getExternalFilesDir(null) : null;
                if (base == null) {
                    continue;
                }
                String sub = in.getAttributeValue(null, "path");
                String root = new File(base, sub == null ? "" : sub).getCanonicalPath();
                String prefix = root.endsWith("/") ? root : root + "/";
                if ((path.equals(root) || path.startsWith(prefix)) && (rootPath == null || prefix.length() > rootPath.length())) {
                    rootName = in.getAttributeValue(null, "name");
                    rootPath = prefix;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to read " + META_DATA_FILE_PROVIDER_PATHS, e);
        }
        if (rootPath == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + path);
        }
        String rest = path.length() < rootPath.length() ? "" : path.substring(rootPath.length());
        return new Uri.Builder().scheme("content").authority(authority).appendPath(rootName)
                .appendEncodedPath(Uri.encode(rest, "/")).build();
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, unlike the support library, which gives the MIME type for the
        // file's extension (application/octet-stream by default).
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Null in this stub, unlike the support library, which gives a cursor with the file's
        // display name and size.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws in this stub, unlike the support library, which deletes the file and returns 1,
        // or 0 if it was not deleted.
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
