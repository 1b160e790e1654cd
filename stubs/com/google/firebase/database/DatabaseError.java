// Stand-in for Firebase Realtime Database: given to onCancelled when database.json can't be read.
package com.google.firebase.database;

/**
 * Has no code or message, unlike Firebase's.
 */
public class DatabaseError {
}
