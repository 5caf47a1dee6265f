/*
 * Unchecked exception signalling a number that could not be recognized; callers need not declare
 * it.
 */
package Sav.Processor;

public class NonRecognizableNumberException extends RuntimeException {
/*
        Исключение при нераспознанном числе.
*/
    public NonRecognizableNumberException() {
        super();
    }

    public NonRecognizableNumberException(String s) {
        super(s);
    }
}
