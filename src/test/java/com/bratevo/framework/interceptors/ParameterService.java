/*
 * Test controller that answers the named request parameter as UTF-8 plain text, so filter tests
 * can see a parameter set by a hook and check that non-ASCII characters survive.
 */
package com.bratevo.framework.interceptors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/** A service that answers the request parameter it sees. */
@RestController
public class ParameterService {

	@GetMapping(value = "/foundation/param/{name}", produces = "text/plain;charset=UTF-8")
	public String parameter(@PathVariable("name") String name, HttpServletRequest request) {
		return request.getParameter(name);
	}
}
