/*
 * A sealed wrapper that tags optional data as success, loading or failure. Only Failure sets
 * message, which is private to the class.
 */
package app.feedback

sealed class Result<T>(val data: T? = null, private val message: String? = null) {

    class Success<T>(data: T? = null) : Result<T>(data)

    class Loading<T>(data: T?) : Result<T>(data)

    class Failure<T>(data: T?, message: String) : Result<T>(data, message)
}
