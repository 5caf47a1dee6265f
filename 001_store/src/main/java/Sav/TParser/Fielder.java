package Sav.TParser;

/**
 * Делит строку на поля по разделителю (по умолчанию ';').
 * Текст в кавычках "…", '…' и блок данных <…> не делится.
 * Все позиции - индексы в целой строке.
 */
public class Fielder {
  /** Разбираемая строка */
  private String text;
  /** Разделитель полей */
  private char delimiter;
  /** Начало следующего поля */
  private int pos;
  public Fielder(String text) {
    this(text, 0);
  }
  public Fielder(String text, int pos) {
    this.text = text;
    this.pos = pos;
    delimiter = ';';
  }
  /**
   * pos stays 0, so splitting starts at the beginning of the string.
   */
  public Fielder(String text, char delimiter) {
    this.text = text;
    this.delimiter = delimiter;
  }
  public boolean hasNext() {
    // Once pos reaches the length no field is left, so a trailing ';' adds no empty field: "a;b;"
    // has two.
    return pos < text.length();
  }
  /** Пропускает поле вместе с разделителем; возвращает позицию за разделителем или длину строки */
  public int nextPos() {
    return skip(fieldEnd());
  }
  /** Возвращает очередное поле без пробелов по краям; "" после последнего поля */
  public String nextField() {
    if (!hasNext()) return "";
    int begin = pos;
    int end = fieldEnd();
    // skip(end) moves pos past the delimiter, so the next call starts on the following field.
    skip(end);
    return text.substring(begin, end).trim();
  }
  /** Переходит за разделитель в end (или остаётся на конце строки) */
  private int skip(int end) {
    // A delimiter sits at end, so step over it; otherwise end is the length and pos stays there,
    // making hasNext false.
    if (end < text.length()) pos = end + 1;
    else pos = end;
    return pos;
  }
  /** Позиция разделителя, завершающего текущее поле, или длина строки */
  private int fieldEnd() {
    int len = text.length();
    int i = pos;
    while (i < len) {
      char ch = text.charAt(i);
      if (ch == delimiter) return i;
      // A quote is passed whole, with any delimiters inside it; an unclosed quote runs to the end
      // of the string.
      if (ch == '"' || ch == '\'') i = passQuote(text, i, ch);
      else {
        // blockEnd gives -1 for an unclosed '<', so max keeps i and only the '<' is passed; a
        // closed block jumps to its '>', which i++ then passes.
        if (ch == '<') i = Math.max(i, blockEnd(text, i, len));
        i++;
      }
    }
    return len;
  }
  /**
   * Первая позиция в [pos, end) с символом больше пробела, или end.
   * На '<' блока данных <…>, закрытого до end, возвращает позицию его '>':
   * Copula завершает выражение на '>', как после $rt() <…>.
   */
  public static int passSpace(String text, int pos, int end) {
    for (int i = pos; i < end; i++) {
      char ch = text.charAt(i);
      if (ch <= ' ') continue;
      if (ch == '<') {
        int close = blockEnd(text, i, end);
        // An unclosed block, or one closing at or after end, leaves the '<' as the first nonblank:
        // " <a;b>" with end 4 gives 1.
        if (close >= 0) return close;
      }
      return i;
    }
    return end;
  }
  /** С открывающего символа в pos: позиция за закрывающим символом close или длина строки */
  public static int passQuote(String text, int pos, char close) {
    // The search starts after pos, so the opening char is never taken as the close, even when both
    // are the same.
    int i = text.indexOf(close, pos + 1);
    if (i < 0) return text.length();
    return i + 1;
  }
  /** Позиция '>', закрывающего блок с '<' в pos, или -1, если до end его нет */
  private static int blockEnd(String text, int pos, int end) {
    int i = text.indexOf('>', pos + 1);
    // A '>' at or beyond end counts as none.
    if (i < 0 || i >= end) return -1;
    return i;
  }
}
