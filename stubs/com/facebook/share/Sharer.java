// Stand-in for Facebook's Sharer: its Result is what a finished share answers.
package com.facebook.share;

public interface Sharer {
    /**
     * The SDK's Result also gives the post id.
     */
    class Result {
    }
}
