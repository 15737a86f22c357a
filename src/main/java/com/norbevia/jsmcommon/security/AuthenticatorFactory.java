/*
 * Holds one ContentManagerAuthenticator, made when the class loads, and gives that same instance
 * to every caller.
 */
package com.norbevia.jsmcommon.security;

/**
 * Gives the authenticator of the services.
 */
public final class AuthenticatorFactory
{
	private static final IAuthenticator s_authenticator = new ContentManagerAuthenticator();

	private AuthenticatorFactory()
	{
	}

	public static IAuthenticator getInstance()
	{
		return s_authenticator;
	}
}
