/*
 * Declares no fields, so a password reset answer yields nothing here.
 */
package com.ixlalor.tv.library.account.model;

public class ResetPwdData {
}
