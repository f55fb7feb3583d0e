package com.ixlalor.tv.library.account.model;

/**
 * An OAuth authorization code answer.
 */
public class AuthCodeData extends AbstractAuthResultData {
}
