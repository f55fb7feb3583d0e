package com.ixlalor.tv.library.account.retrofit.gateway;

/**
 * Base of the account payloads a gateway answer carries in its data field. DataPersistenceManager
 * stores the ones that describe an account (login, register, user info...).
 */
public class ResponseData {
}
