// Stand-in for Firebase Realtime Database's runtime exception (not served by any registry): thrown for values the tree can't store or convert.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
