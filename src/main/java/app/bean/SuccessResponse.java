package app.bean;

/** An answer that carries nothing beyond the envelope; its body is not logged. */
public class SuccessResponse extends ApiResponse {
}
