// Stand-in for Play Core's ReviewInfo: the ticket that lets the app launch the review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
