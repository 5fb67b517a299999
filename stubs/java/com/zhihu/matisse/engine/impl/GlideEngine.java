// Stand-in for Matisse's GlideEngine (com.zhihu.matisse.engine.impl), see Matisse: the system picker
// draws its own thumbnails, so nothing calls into the image engine and this class stays empty.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
