package com.ixlalor.tv.alexa;

interface IAlexaInterface {
    List<String> getSupportedSkills();
}
