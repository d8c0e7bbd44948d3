// Stand-in for Firebase Authentication (com.google.firebase.auth): the result of a successful
// sign-in; the signed-in user is read from FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
