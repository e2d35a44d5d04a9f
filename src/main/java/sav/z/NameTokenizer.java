package sav.z;

import java.util.NoSuchElementException;

/**
 * Splits a name into runs of characters of one class and reports each run's type code.
 */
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
// Throws once the name is used up, and at once for an empty name; check hasMoreElements first.
if(tokenEnd == nameEnd){ 
throw new NoSuchElementException("Position " + tokenEnd + " in  " + name);
}

char l_sm;
tokenType = -1;
tokenBegin = tokenEnd;
l_sm = name.charAt(tokenEnd); tokenEnd++;

// Only as the very first character, '$' (name type 34) or '\'' (name type 36) forms a
// one-character token of that type.
if(tokenEnd == 1){
if(l_sm == '$' && nameType == 34){
tokenType = 34;
return tokenType;
}

if(l_sm == '\'' && nameType == 36){
tokenType = 36;
return tokenType;
} }

// A run started at 32..63 also takes any following character up to 63, control characters
// included.
if(l_sm >= 32 && l_sm <= 63){ // 32, 48 "0" - "9", 
tokenType = 35;

while(tokenEnd < nameEnd){
l_sm = name.charAt(tokenEnd);
if(l_sm < 0 || l_sm > 63){ break; }
tokenEnd++;
}

return tokenType;
}

if(l_sm >= 96 && l_sm <= 127){ // 96 "`" ... 
tokenType = 39;

while(tokenEnd < nameEnd){
l_sm = name.charAt(tokenEnd);
if(l_sm < 96 || l_sm > 127){ break; }
tokenEnd++;
}

return tokenType;
}

if(l_sm >= 64 && l_sm <= 95){ // 64 "@" ... 
tokenType = 38;

while(tokenEnd < nameEnd){
l_sm = name.charAt(tokenEnd);
if(l_sm < 64 || l_sm > 95){ break; }
tokenEnd++;
}

return tokenType;
}

if(l_sm >= 1072 && l_sm <= 1103){ // '1072' 'а' ... 'я'
tokenType = 41;

while(tokenEnd < nameEnd){
l_sm = name.charAt(tokenEnd);
if(l_sm < 1072 || l_sm > 1103){ break; }
tokenEnd++;
}

return tokenType;
}

if(l_sm >= 1040 && l_sm <= 1071){ // '1040' 'А' ... 'Я'
tokenType = 40;

while(tokenEnd < nameEnd){
l_sm = name.charAt(tokenEnd);
if(l_sm < 1040 || l_sm > 1071){ break; }
tokenEnd++;
}

return tokenType;
}

if((l_sm & 0xffe0) == 0){ tokenType = 42; }
else if((l_sm & 0xfc00) == 0){ tokenType = 43; }
else if((l_sm & 0x8000) == 0){ tokenType = 44; }
else{ tokenType = 45; }

while(tokenEnd < nameEnd){
l_sm = name.charAt(tokenEnd);
if(l_sm >= 32 && l_sm <= 127 || l_sm >= 1040 && l_sm <= 1103){ break; }

int l_type;
if((l_sm & 0xffe0) == 0){ l_type = 42; }
else if((l_sm & 0xfc00) == 0){ l_type = 43; }
else if((l_sm & 0x8000) == 0){ l_type = 44; }
else{ l_type = 45; }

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

public String toString(){
// Before any token this is the whole name; after that it is the text not yet read.
if(tokenEnd == 0 && nameEnd == name.length()){ return name; }
return name.substring(tokenEnd, nameEnd);
}
}
