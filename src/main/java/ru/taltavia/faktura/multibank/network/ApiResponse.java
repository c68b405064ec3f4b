package ru.taltavia.faktura.multibank.network;

/**
 * A Gson-bound wrapper that exposes the nested response's fields; each getter throws
 * NullPointerException if response was not set.
 */
public class ApiResponse<T> {
	private InnerResponse<T> response;

	public T getObject() {
		return response.object;
	}

	public String getMessage() {
		return response.message;
	}

	public int getResultCode() {
		return response.result;
	}

	public String getRaw() {
		return response.raw;
	}
}
