/*
 * Unchecked exception signalling a name that could not be recognized, optionally with a message.
 */
package Sav.Processor;

public class NonRecognizableNameException extends RuntimeException {
/*
        Исключение при нераспознанном имени.
*/
    public NonRecognizableNameException() {
        super();
    }

    public NonRecognizableNameException(String s) {
        super(s);
    }
}
