/*
 * Unchecked exception for a connection that cannot be recognized; callers need not declare it.
 */
package Sav.Processor;

public class NonRecognizableConnectException extends RuntimeException {
/*
        Исключение при нераспознанной связи.
*/
    public NonRecognizableConnectException() {
        super();
    }

    public NonRecognizableConnectException(String s) {
        super(s);
    }
}
