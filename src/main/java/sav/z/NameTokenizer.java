/*
 * Splits a name into runs of characters of one class and returns each run's PN type from nextType;
 * tokenBegin and tokenEnd bound the last run, and tokenEnd is also where the next one starts. The
 * classes are the code ranges 32–63, 64–95 and 96–127, Cyrillic lowercase, Cyrillic uppercase, and
 * four arbitrary classes by bit width for everything else.
 */
package sav.z;

import java.util.NoSuchElementException;

class NameTokenizer{
String name;
int nameEnd;
int tokenType = -1;
int tokenBegin;
int tokenEnd;
int nameType;

/**
@param p_name строка для парсинга
@param p_nametype тип поля для которого выполняется парсинг (object, name ...)
*/
NameTokenizer(String p_name, int p_nametype){
name = p_name;
nameType = p_nametype;
nameEnd = p_name.length();
}

/**
Парсит следующую лексему 
@returns тип лексемы
*/
int nextType(){
// Callers check hasMoreElements first; past the end this throws NoSuchElementException.
if(tokenEnd == nameEnd){ 
throw new NoSuchElementException("Position " + tokenEnd + " in  " + name);
}

char l_char;
tokenType = -1;
tokenBegin = tokenEnd;
l_char = name.charAt(tokenEnd); tokenEnd++;

// Only as the very first character, '$' (name type PN.SPECIFIC) or '\'' (PN.QUOTE) forms a
// one-character token of that type.
if(tokenEnd == 1){
if(l_char == '$' && nameType == PN.SPECIFIC){
tokenType = PN.SPECIFIC;
return tokenType;
}

if(l_char == '\'' && nameType == PN.QUOTE){
tokenType = PN.QUOTE;
return tokenType;
} }

// e.g. "Ab12" yields "A" as CAPITAL, then "b" as NATURAL, then "12" as SIGN, one run per call.
if(l_char >= 32 && l_char <= 63){ // 32, 48 "0" - "9", 
tokenType = PN.SIGN;

while(tokenEnd < nameEnd){
l_char = name.charAt(tokenEnd);
if(l_char < 0 || l_char > 63){ break; }
tokenEnd++;
}

return tokenType;
}

if(l_char >= 96 && l_char <= 127){ // 96 "`" ... 
tokenType = PN.NATURAL;

while(tokenEnd < nameEnd){
l_char = name.charAt(tokenEnd);
if(l_char < 96 || l_char > 127){ break; }
tokenEnd++;
}

return tokenType;
}

if(l_char >= 64 && l_char <= 95){ // 64 "@" ... 
tokenType = PN.CAPITAL;

while(tokenEnd < nameEnd){
l_char = name.charAt(tokenEnd);
if(l_char < 64 || l_char > 95){ break; }
tokenEnd++;
}

return tokenType;
}

if(l_char >= 1072 && l_char <= 1103){ // '1072' 'а' ... 'я'
tokenType = PN.RUSSIAN_N;

while(tokenEnd < nameEnd){
l_char = name.charAt(tokenEnd);
if(l_char < 1072 || l_char > 1103){ break; }
tokenEnd++;
}

return tokenType;
}

if(l_char >= 1040 && l_char <= 1071){ // '1040' 'А' ... 'Я'
tokenType = PN.RUSSIAN_C;

while(tokenEnd < nameEnd){
l_char = name.charAt(tokenEnd);
if(l_char < 1040 || l_char > 1071){ break; }
tokenEnd++;
}

return tokenType;
}

// The mask tests pick the narrowest class: below 32 is ARBITRARY1, below 1024 ARBITRARY2, below
// 32768 ARBITRARY3, otherwise ARBITRARY4.
if((l_char & 0xffe0) == 0){ tokenType = PN.ARBITRARY1; }
else if((l_char & 0xfc00) == 0){ tokenType = PN.ARBITRARY2; }
else if((l_char & 0x8000) == 0){ tokenType = PN.ARBITRARY3; }
else{ tokenType = PN.ARBITRARY4; }

while(tokenEnd < nameEnd){
l_char = name.charAt(tokenEnd);
// An arbitrary run ends at any character of the named ranges or at a character of another
// arbitrary class.
if(l_char >= 32 && l_char <= 127 || l_char >= 1040 && l_char <= 1103){ break; }

int l_type;
if((l_char & 0xffe0) == 0){ l_type = PN.ARBITRARY1; }
else if((l_char & 0xfc00) == 0){ l_type = PN.ARBITRARY2; }
else if((l_char & 0x8000) == 0){ l_type = PN.ARBITRARY3; }
else{ l_type = PN.ARBITRARY4; }

if(l_type != tokenType){ break; }
tokenEnd++;
}

return tokenType;
}

boolean hasMoreElements(){
if(tokenEnd < nameEnd){ return true; }
return false;
}

Object nextElement(){
nextType();
return name.substring(tokenBegin, tokenEnd);
}

/**
 * Before any token is read it returns the whole name; after that, the unread remainder.
 */
public String toString(){
if(tokenEnd == 0 && nameEnd == name.length()){ return name; }
return name.substring(tokenEnd, nameEnd);
}
}
