// Stand-in for the device's media index (MediaStore, which Robolectric does not provide): a content
// provider under MediaStore's authority that lists the files really present in one folder of
// external storage, with the columns, selection (column=? terms) and sort order a query asks for.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MediaIndex extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE
    };

    private final File folder;
    /** Paths in the order first seen; a file's id is its place here plus one. */
    private final List<String> paths = new ArrayList<>();

    private MediaIndex(File folder) {
        this.folder = folder;
    }

    /**
     * Answers the app's MediaStore queries from the files under the folder (and its sub-folders).
     */
    public static MediaIndex install(File folder) {
        MediaIndex index = new MediaIndex(folder);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, index);
        return index;
    }

    /**
     * The content URI a picker hands out for a file of the folder.
     */
    public synchronized Uri uri(File file) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id(file.getAbsolutePath()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        List<Object[]> rows = new ArrayList<>();
        for (File file : files()) {
            Object[] row = row(file);
            if (matches(uri, row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            int column = indexOf(order[0]);
            @SuppressWarnings("unchecked")
            Comparator<Object[]> byColumn = (a, b) -> ((Comparable<Object>) a[column]).compareTo(b[column]);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row[indexOf(columns[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * The table a URI names is not checked, so any MediaStore URI lists every file of the folder,
     * images and videos alike, where MediaStore's images URI lists only images; only a trailing
     * numeric id narrows the rows.
     */
    private boolean matches(Uri uri, Object[] row, String selection, String[] args) {
        if (uri.getLastPathSegment().matches("\\d+") && ContentUris.parseId(uri) != (Long) row[0]) {
            return false;
        }
        if (selection == null) {
            return true;
        }
        String[] terms = selection.split("(?i)\\s+AND\\s+");
        for (int i = 0; i < terms.length; i++) {
            String column = terms[i].replace("=?", "").trim();
            if (!String.valueOf(row[indexOf(column)]).equals(args[i])) {
                return false;
            }
        }
        return true;
    }

    private Object[] row(File file) {
        String name = file.getName();
        return new Object[]{id(file.getAbsolutePath()), name, file.getAbsolutePath(), file.length(),
                file.lastModified() / 1000, URLConnection.guessContentTypeFromName(name)};
    }

    private long id(String path) {
        if (!paths.contains(path)) {
            paths.add(path);
        }
        return paths.indexOf(path) + 1;
    }

    private static int indexOf(String column) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no column " + column);
    }

    private List<File> files() {
        if (!folder.isDirectory()) {
            return new ArrayList<>();
        }
        try (Stream<Path> walk = Files.walk(folder.toPath())) {
            return walk.filter(Files::isRegularFile).map(Path::toFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
