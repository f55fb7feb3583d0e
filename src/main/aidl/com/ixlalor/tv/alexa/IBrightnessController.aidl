package com.ixlalor.tv.alexa;

interface IBrightnessController {
    boolean setBrightness(int brightness);
}
