// Stand-in for the image picker library's Glide thumbnail loader (com.zhihu.matisse.engine.impl.GlideEngine). The
// system's picker draws its own thumbnails here, so it has nothing to load.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
