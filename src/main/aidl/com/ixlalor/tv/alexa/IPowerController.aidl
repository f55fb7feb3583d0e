package com.ixlalor.tv.alexa;

interface IPowerController {
    boolean isDreaming();
    void stopDreaming();
    boolean isInteractive();
    boolean wakeUp();
    boolean goToSleep();
}
