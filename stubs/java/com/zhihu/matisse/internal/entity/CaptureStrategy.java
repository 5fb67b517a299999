// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse.internal.entity), see Matisse: where taken
// photos would be stored. The system picker used here takes no photos, so nothing is kept.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
