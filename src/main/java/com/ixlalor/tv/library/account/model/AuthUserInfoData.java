package com.ixlalor.tv.library.account.model;

/**
 * An OAuth user info answer.
 */
public class AuthUserInfoData extends AbstractAuthResultData {
}
