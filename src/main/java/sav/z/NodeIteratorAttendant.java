package sav.z;

import java.io.IOException;

/**
Прикрепленный итератор дерева
*/
abstract class NodeIteratorAttendant{

/**
Сохраняет узлы, связанные с итератором
*/
abstract void store() throws IOException;
}
