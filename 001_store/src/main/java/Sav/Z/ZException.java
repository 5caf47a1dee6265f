package Sav.Z;

/**
 * Unchecked, so it passes through methods without a throws clause.
 */
public class ZException extends RuntimeException {
/*
        Прерывание текущего выражения сценария; предупреждение уже записано.
*/
    public ZException() {
        super();
    }

    public ZException(String s) {
        super(s);
    }
}
