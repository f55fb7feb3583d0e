package com.ixlalor.tv.alexa;

interface IKeyEventController {
    void sendKey(int keyCode);
}
