package com.ibm.wbe.security.ns;

import com.ibm.wbe.security.LoginContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Login context carrying the servlet request of a user the application server has already
 * authenticated. AppServerAuthentication reads the user principal and the roles from it.
 */
public class AppServerContext implements LoginContext {

    private final HttpServletRequest m_req;

    /**
     * @param req the request of the authenticated user
     */
    public AppServerContext(HttpServletRequest req) {
        m_req = req;
    }

    /**
     * Returns the servlet request this context was made for.
     */
    public HttpServletRequest getReq() {
        return m_req;
    }
}
