// Stand-in for a device's storage as one app process sees it: there, external storage keeps its
// path while the process lives, and the app's FileProvider and StoragePaths.VIDEO_DIR hold on to
// it. Robolectric gives each test new folders in one process, so this application (named in
// robolectric.properties) gives every test the same external storage folder, emptied, and lets
// FileProvider read its roots afresh.
package standin;

import android.app.Application;
import android.support.v4.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

public class HostApplication extends Application {
    private static final File EXTERNAL = new File("target", "external-storage").getAbsoluteFile();

    @Override
    public void onCreate() {
        super.onCreate();
        delete(EXTERNAL);
        EXTERNAL.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(EXTERNAL.toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
