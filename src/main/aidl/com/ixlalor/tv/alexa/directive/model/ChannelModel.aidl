package com.ixlalor.tv.alexa.directive.model;

parcelable ChannelModel;
