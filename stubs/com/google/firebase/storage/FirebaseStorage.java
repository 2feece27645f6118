// Stand-in for Firebase Cloud Storage, which can't be had here: it only hands out a reference to
// the root of a bucket that nothing reads from or writes to.
package com.google.firebase.storage;

/** The app's storage bucket. */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final StorageReference root = new StorageReference();

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** A reference to the root of the bucket. */
    public StorageReference getReference() {
        return root;
    }
}
