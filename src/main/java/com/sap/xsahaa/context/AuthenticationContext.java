/*
 * Reads the access token held by SecurityContext: getJwtToken returns its database token through
 * XSUserInfoAdapter, and getUser returns its user_name claim. Both throw NullPointerException from
 * requireNonNull when no token is present.
 */
package com.sap.xsahaa.context;

import com.sap.cloud.security.adapter.xs.XSUserInfoAdapter;
import com.sap.cloud.security.token.SecurityContext;
import com.sap.xsa.security.container.XSUserInfoException;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthenticationContext {
  private static final Logger logger = LoggerFactory.getLogger(AuthenticationContext.class);


  public static String getJwtToken() throws XSUserInfoException {
	  return new XSUserInfoAdapter(Objects.requireNonNull(SecurityContext.getAccessToken())).getHdbToken();
  }

  public static String getUser() {
	  return Objects.requireNonNull(SecurityContext.getAccessToken()).getClaimAsString("user_name");
  }
}
