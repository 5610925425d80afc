package us.syvitro.marine.service;

/** A screen that hands its bound effects service to the sound-effects fragment. */
public interface EqualizerServiceHost {

    IEqualizerService getService();
}
