// Stand-in for Firebase Cloud Storage's StorageReference, which can't be had here: callers only
// hold it, so it offers nothing to read or write.
package com.google.firebase.storage;

/** A place in the storage bucket. */
public class StorageReference {

    StorageReference() {
    }
}
