// Stand-in for Firebase Realtime Database's error type (not served by any registry); the in-memory tree never cancels a read, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
