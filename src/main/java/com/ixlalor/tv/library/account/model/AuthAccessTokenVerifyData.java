package com.ixlalor.tv.library.account.model;

/**
 * An OAuth check_token answer.
 */
public class AuthAccessTokenVerifyData extends AbstractAuthResultData {
}
