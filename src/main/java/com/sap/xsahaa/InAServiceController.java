package com.sap.xsahaa;

import com.sap.xsahaa.exception.AnalyticsHandlerNotImplementedException;
import com.sap.xsahaa.json.JsonErrorFormatter;
import com.sap.xsahaa.performance.PerformanceTimerException;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The InA service: hands each request to the HanaAnalyticsAdapter and answers every failure with
 * the error JSON.
 */
@RestController
@RequestMapping(path = "/sap/bc/ina/service/v2", produces = MediaType.APPLICATION_JSON_VALUE)
public class InAServiceController {

	private static final Logger logger = LoggerFactory.getLogger(InAServiceController.class);

	private final HanaAnalyticsAdapter hanaAnalyticsAdapter = new HanaAnalyticsAdapter();

	/**
	 * @return The MDS server information.
	 */
	@GetMapping("/GetServerInfo")
	public String getServerInfo() throws SQLException, PerformanceTimerException {
		return hanaAnalyticsAdapter.getServerInfo();
	}

	/**
	 * @param request
	 *            The InA request.
	 * @return The MDS response to the InA request.
	 */
	@PostMapping("/GetResponse")
	public String getResponse(@RequestBody String request) throws SQLException, PerformanceTimerException {
		return hanaAnalyticsAdapter.getResponse(request);
	}

	/**
	 * @return The session user, application user, application name and URL.
	 */
	@GetMapping("/HeartBeat")
	public String getHeartBeat() throws SQLException, PerformanceTimerException {
		return hanaAnalyticsAdapter.getHeartBeat();
	}

	/**
	 * Any other handler, or another HTTP method, under the service path.
	 */
	@RequestMapping("/**")
	public String notImplemented() throws AnalyticsHandlerNotImplementedException {
		throw new AnalyticsHandlerNotImplementedException();
	}

	/**
	 * @param e
	 *            The failure of a request.
	 * @return The error JSON, with status 404 for a handler that is not implemented, else 500.
	 */
	@ExceptionHandler(Exception.class)
	public ResponseEntity<String> handleException(Exception e) {
		HttpStatus status = (e instanceof AnalyticsHandlerNotImplementedException) ? HttpStatus.NOT_FOUND : HttpStatus.INTERNAL_SERVER_ERROR;
		logger.error("Answer the request with an error message: {}", e.getMessage());
		return ResponseEntity.status(status).contentType(MediaType.APPLICATION_JSON).body(new JsonErrorFormatter().generateErrorMessage(e));
	}
}
