package com.ixlalor.tv.alexa;

import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.IChannelController;
import com.ixlalor.tv.alexa.IBrightnessController;
import com.ixlalor.tv.alexa.IKeyEventController;

interface ISmarthomeService {
    IPowerController getPowerController();
    IChannelController getChannelController();
    IBrightnessController getBrightnessController();
    IKeyEventController getKeyEventController();
}
