/*
 * Takes the token from an Authorization header that starts with "Bearer ", decodes it into an
 * AccessToken and binds it to SecurityContext while the rest of the filter chain runs. A request
 * without such a header passes on with no token bound. A value that cannot be decoded ends the
 * request with 401 and the error JSON, and the chain is not called.
 */
package com.sap.xsahaa;

import com.sap.cloud.security.token.AccessToken;
import com.sap.cloud.security.token.SecurityContext;
import com.sap.xsahaa.json.JsonErrorFormatter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the request's bearer JWT (Authorization: Bearer ...) to the SecurityContext for the
 * duration of the request. A request without one goes on without a token.
 */
public class BearerTokenFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(BearerTokenFilter.class);

	private static final String BEARER_PREFIX = "Bearer ";

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String authorization = ((HttpServletRequest) request).getHeader("Authorization");
		// The test is case-sensitive and needs the space, so "bearer x" or a bare "Bearer" passes
		// on without a token.
		if (authorization == null || !authorization.startsWith(BEARER_PREFIX)) {
			logger.debug("No bearer token in the request.");
			chain.doFilter(request, response);
			return;
		}

		AccessToken token;
		try {
			token = new AccessToken(authorization.substring(BEARER_PREFIX.length()).trim());
		} catch (IllegalArgumentException e) {
			logger.warn("Refuse the request: {}", e.getMessage());
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.setContentType("application/json");
			httpResponse.setCharacterEncoding("UTF-8");
			httpResponse.getWriter().write(new JsonErrorFormatter().generateErrorMessage(e));
			return;
		}

		SecurityContext.setToken(token);
		try {
			chain.doFilter(request, response);
		} finally {
			// Removing the token in finally keeps it from reaching the thread's next request, even
			// when the chain throws.
			SecurityContext.clear();
		}
	}
}
