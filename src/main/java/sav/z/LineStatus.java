/*
 * Status that prints only every logInterval-th update and keeps the latest content and date in
 * between; clear writes out the last update if it was not printed yet, then flushes and resets.
 */
package sav.z;

import java.util.Date;

public abstract class LineStatus extends Status{
int logInterval = 1;
int count = 0;
int number;
String info = "";

public abstract void println(String p_content);
public abstract void print(String p_content);
public abstract void flush();

/**
Устанавливает значение (количество) выводимых строк, 
по достижению каждой точки инфо-сообщения, его информация выводится
на устройство стандартного вывода  
*/
public void setLogInterval(int p_number){ logInterval = p_number; }
public void setInfo(String p_info){ info = p_info; }

/**
 * Records the number and reports it through set(String), prefixed with info.
 */
public void set(int p_number){
number = p_number;
set(info + p_number);
}

/**
 * e.g. with interval 100, the 100th and 200th calls print; after 250 calls count is 50, so clear
 * prints the 250th content.
 */
public void set(String p_string){
content = p_string;
date = new Date();

count ++;
if(count >= logInterval){
if(useDate){ println(""+date+": "+content); }
else{ println(content); }

count = 0;
}
} 

public int getNumber(){ return number; }

public void clear(){
if(count > 0){
if(useDate){ println(""+date+": "+content); }
else{ println(content); }
}

flush();
content = null;
number = 0;
count = 0;
}
}
