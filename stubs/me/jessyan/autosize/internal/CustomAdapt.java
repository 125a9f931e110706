// Stand-in for AndroidAutoSize: the per-activity adaptation interface (the density adaptation itself is not provided).
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
