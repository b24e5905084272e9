package vc.xandroid.core.http.okgo.model;

/**
 * Bytes sent so far out of the whole request body.
 */
public class Progress {
    /**
     * Fraction done is currentSize / totalSize, e.g. 512 of 2048 is 0.25.
     */
    public long totalSize;
    public long currentSize;
}
