package com.ixlalor.tv.library.account.model;

/**
 * A refreshed user token. It comes with its account like a login and is stored the same way.
 */
public class AuthTokenData extends LoginData {
}
