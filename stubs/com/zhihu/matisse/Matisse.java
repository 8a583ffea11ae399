// Stand-in for the image picker library's entry point and its option builder (com.zhihu.matisse.Matisse). The
// picking is handed to the system's image picker (ACTION_GET_CONTENT for images, several at once when more than one
// may be chosen); its result reaches the activity's onActivityResult, and obtainPathResult turns it into file paths.
// The options that style the library's own gallery screen (countable, orientation, thumbnail scale, image engine,
// theme, preview) are accepted and leave the system's screen as it is.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    /** Of the last forResult: the application (to resolve content URIs), the cap on the count, the listener. */
    private static Context appContext;
    private static int pendingMax = Integer.MAX_VALUE;
    private static OnSelectedListener pendingListener;

    private final Activity activity;
    private Set<MimeType> mimeTypes;
    private int maxSelectable = 1;
    private OnSelectedListener listener;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /**
     * The library's choose returns a separate SelectionCreator, which holds the options and runs
     * forResult; here the Matisse object does both.
     */
    public Matisse choose(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    /** mediaTypeExclusive: whether images and videos may be mixed in one pick; only images are offered here. */
    public Matisse choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return choose(mimeTypes);
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        return this;
    }

    public Matisse imageEngine(GlideEngine engine) {
        return this;
    }

    public Matisse theme(int themeId) {
        return this;
    }

    public Matisse showPreview(boolean showPreview) {
        return this;
    }

    /** Called with the picked images when obtainPathResult reads the result of this pick. */
    public Matisse setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.mimeType;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        synchronized (Matisse.class) {
            appContext = activity.getApplicationContext();
            pendingMax = maxSelectable;
            pendingListener = listener;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The paths of the images in a pick's result (getClipData, else getData), at most maxSelectable of them: a file
     * URI gives its path, a content URI the file path that its provider reports, else the URI's text.
     */
    public static List<String> obtainPathResult(Intent data) {
        int max;
        OnSelectedListener listener;
        synchronized (Matisse.class) {
            max = pendingMax;
            listener = pendingListener;
            pendingListener = null;
        }
        // The library reads the paths from an extra that its own screen puts in the result; here
        // they are worked out from the returned URIs.
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.size() > max) {
            uris = new ArrayList<>(uris.subList(0, max));
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            paths.add(path(uri));
        }
        if (listener != null) {
            // The library calls this each time the choice changes on its own screen; here it is
            // called once, when the result is read.
            listener.onSelected(uris, paths);
        }
        return paths;
    }

    private static String path(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme()) && appContext != null) {
            try (Cursor cursor = appContext.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException e) {
                // a provider that is missing or keeps no file path: the URI's text is all there is
            }
        }
        return uri.toString();
    }
}
