/*
 * Keeps the one FpsManager built through its byte-argument constructor, created when this class is
 * first initialized.
 */
package com.welvilio.fps;

final class FpsManagerHolder{

    final static FpsManager instance = new FpsManager((byte) 0);
}
