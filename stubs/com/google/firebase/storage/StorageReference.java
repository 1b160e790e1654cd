// Stand-in for Firebase Storage: a file in the local bucket folder, whose download URL is its file: Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    public Task<Uri> getDownloadUrl() {
        // Completes at once, with FileNotFoundException on failure; Firebase completes later, with
        // StorageException.
        if (file.isFile()) return Tasks.forResult(Uri.fromFile(file));
        return Tasks.forException(new FileNotFoundException("No object at " + file));
    }
}
