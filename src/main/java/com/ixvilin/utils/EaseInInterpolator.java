/*
 * Maps animation time 0 to 1 through a two-piece quintic curve: slow start, steep middle and slow
 * finish, meeting at 0.5 when t is 0.5.
 */
package com.ixvilin.utils;

import android.view.animation.Interpolator;

public class EaseInInterpolator implements Interpolator{

  @Override
  public float getInterpolation(float t) {
    float ret;
    float x = t * 2;
    if (t < 0.5f) {
        ret = 0.5f * x * x * x * x * x;
    } else {
        x = (t - .5f) * 2 - 1;
        ret = 0.5f * x * x * x * x * x + 1f;
    }
    return ret;
  }
  
}
