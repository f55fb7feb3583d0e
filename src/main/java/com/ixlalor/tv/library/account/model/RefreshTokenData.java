package com.ixlalor.tv.library.account.model;

/**
 * An OAuth refresh token answer.
 */
public class RefreshTokenData extends AccessTokenData {
}
