package com.ixlalor.tv.alexa;

import com.ixlalor.tv.alexa.directive.model.ChannelModel;

interface IChannelController {
    ChannelModel getCurrentChannel();
    List<ChannelModel> getChannelList();
}
