/*
 * Stand-in for the Matisse image picker, which no registry serves: the thumbnail loader it is
 * handed (the system picker draws its own thumbnails, so it loads nothing).
 */
package com.zhihu.matisse.engine.impl;

public class PicassoEngine {
}
