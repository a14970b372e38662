package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's load error codes (com.mopub.mobileads.MoPubErrorCode), which the
 * game does not link here. Only the code the stand-in views report when a test makes a load fail.
 */
public enum MoPubErrorCode {
    NO_FILL
}
