package Sav.Z;

/**
 * Lexeme class codes. Codes below zero mark definitions and positions, and codes from zero up to
 * TERMINATION (23) mark lexeme classes. P1 and DESCRIPTIVE share 128, the high bit of a byte,
 * while P2 (127) masks the low seven bits. So 130 splits into flag 128 and second-operand value 2.
 */
interface Lexis {
  /** Ключевые символы классов лексем */
  static final String  KEYS = "$*#\"'' {[(}])^:/\\| ~= ,;<>";
  /** Неопределённый класс */
  public static final int    NONE = -10;
  /** Класс определения категории */
  public static final int    CATEGORY = -5;
  /** Класс определения процедуры */
  public static final int    PROCEDURE = -4;
  /** Класс позиции формального параметра процедуры */
  public static final int    MULTITUDE = -3;
  /** Класс позиции имени файла */
  public static final int    FILE = -2;
  /** Класс базовой позиции лексемы */
  public static final int    BASE = -1;
  /** Класс спецификаций категорий */
  public static final int    SPECIFICATION = 0;
  /** Класс многоточия */
  public static final int    ELLIPSIS = 1;
  /** Класс числовых переменных */
  public static final int    NUMBER = 2;
  /** Класс строковых переменных */
  public static final int    STRING = 3;
  /** Класс кавычки */
  public static final int    QUOTE = 4;
  /** Класс литерных переменных */
  public static final int    WORD = 5;
  /** Класс пробелов */
  public static final int    SPACE = 6;

  /** Класс фигурной скобки */
  public static final int    BRACE = 7;
  /** Класс квадратной скобки */
  public static final int    BRACKET = 8;
  /** Класс круглой скобки */
  public static final int    PARENTHESIS = 9;
  /** Класс фигурной скобки, завершающей вложенное выражение */
  public static final int    BRACE_TERM = 10;
  /** Класс квадратной скобки, завершающей вложенное выражение */
  public static final int    BRACKET_TERM = 11;
  /** Класс круглой скобки, завершающей вложенное выражение */
  public static final int    PARENTHESIS_TERM = 12;
  /** Класс диапазона вычислений */
  public static final int    RANGE = 13;
  /** Класс двоеточия */
  public static final int    COLON = 14;
  /** Класс прямого слеша */
  public static final int    DIVIDE = 15;
  /** Класс левого слеша */
  public static final int    LEFT_SLASH = 16;
  /** Класс правого слеша */
  public static final int    RIGHT_SLASH = 17;
  /** Класс символа извлечения */
  public static final int    EXTRACTION = 18;
  /** Класс символов неравенства */
  public static final int    INEQUALITY = 19;
  /** Класс символа равенства */
  public static final int    EQUALITY = 20;
  /** Класс символа декларации */
  public static final int    DECLARATION = 21;
  /** Класс запятой */
  public static final int    COMMA = 22;
  /** Класс точки с запятой */
  public static final int    TERMINATION = 23;

  /** Маска позиционирования первого операнда операции */
  public static final int    P1 = 128;
  /** Описательный режим функции */
  public static final int    DESCRIPTIVE = 128;
  /** Конъюнктивный режим функции */
  public static final int    CONJUNCTIVE = 64;
  /** Маска позиционирования второго операнда операции */
  public static final int    P2 = 127;
  /** Режимы вычисления присваивания операции */
  public static final int    DELIVERED = 8;
  /**
   * DELIVERED (8) and DECLARED (4) are separate bits below CONJUNCTIVE (64) and DESCRIPTIVE (128).
   * This lets any of these modes be combined in one value without overlap.
   */
  public static final int    DECLARED = 4;
}
