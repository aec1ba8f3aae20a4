/*
 * Holds int index constants and int id arrays, with no methods or behaviour. The index constants
 * range from 0 to 124, and each array lists its ids in ascending order. Many names share a value
 * (attrA, attrH, attrP, attrU and attrZ all hold 3), so a value alone does not identify its name.
 * Because the ints are static final literals, they are compile-time constants copied into every
 * class that reads them, so changing one needs those classes recompiled.
 */
package app.resources;

/**
 * Attribute index constants and attribute id arrays.
 */
public final class AttrIds {

  /**
   * The unsuffixed attr values restart at 0 at attrE and climb to 7 at attrL, which is why attrA
   * and attrH both hold 3.
   */
  public static final int attrA = 3;
  /**
   * attrA0 to attrI0 run 116 to 124 in steps of one; 124 is the last valid position of the
   * 125-entry styleableLowerU0, and every other array here is too short for these values.
   */
  public static final int attrA0 = 116;
  /**
   * attrA1 to attrK1 run 12 to 22 with no gaps.
   */
  public static final int attrA1 = 12;
  /**
   * attrA2 to attrI2 run 5 to 13, while attrK2 and attrL2 start again at 0 and 1.
   */
  public static final int attrA2 = 5;
  public static final int attrB = 4;
  public static final int attrB0 = 117;
  public static final int attrB1 = 13;
  public static final int attrB2 = 6;
  /**
   * The 3-suffixed attr values take 0 at attrB3, attrE3 and attrI3, so equal values across these
   * names are expected.
   */
  public static final int attrB3 = 0;
  public static final int attrC = 5;
  public static final int attrC0 = 118;
  public static final int attrC1 = 14;
  public static final int attrC2 = 7;
  public static final int attrC3 = 4;
  public static final int attrD0 = 119;
  public static final int attrD1 = 15;
  public static final int attrD2 = 8;
  public static final int attrE = 0;
  public static final int attrE0 = 120;
  public static final int attrE1 = 16;
  public static final int attrE2 = 9;
  public static final int attrE3 = 0;
  public static final int attrF = 1;
  public static final int attrF0 = 121;
  public static final int attrF1 = 17;
  public static final int attrF2 = 10;
  public static final int attrF3 = 1;
  public static final int attrG = 2;
  public static final int attrG0 = 122;
  public static final int attrG1 = 18;
  public static final int attrG2 = 11;
  public static final int attrG3 = 2;
  public static final int attrH = 3;
  public static final int attrH0 = 123;
  public static final int attrH1 = 19;
  public static final int attrH2 = 12;
  public static final int attrI = 4;
  public static final int attrI0 = 124;
  public static final int attrI1 = 20;
  public static final int attrI2 = 13;
  public static final int attrI3 = 0;
  public static final int attrJ = 5;
  public static final int attrJ1 = 21;
  public static final int attrJ3 = 1;
  public static final int attrK = 6;
  /**
   * attrK0 is 0, as are attrM0 and attrR0, so lookups by value cannot tell these names apart.
   */
  public static final int attrK0 = 0;
  public static final int attrK1 = 22;
  public static final int attrK2 = 0;
  public static final int attrK3 = 2;
  public static final int attrL = 7;
  public static final int attrL2 = 1;
  public static final int attrM0 = 0;
  public static final int attrM1 = 1;
  public static final int attrM2 = 2;
  /**
   * attrN to attrP match their 0-suffixed forms, e.g. attrN and attrN0 are both 1.
   */
  public static final int attrN = 1;
  public static final int attrN0 = 1;
  public static final int attrN1 = 5;
  public static final int attrN2 = 3;
  public static final int attrO = 2;
  public static final int attrO0 = 2;
  public static final int attrO1 = 7;
  public static final int attrO2 = 4;
  public static final int attrP = 3;
  public static final int attrP0 = 3;
  public static final int attrP1 = 8;
  public static final int attrP2 = 5;
  /**
   * attrQ2 to attrV2 run 10 to 15 consecutively.
   */
  public static final int attrQ2 = 10;
  public static final int attrR = 0;
  /**
   * The 0-suffixed values continue from attrR0 at 0 through attrZ0 at 8 without gaps.
   */
  public static final int attrR0 = 0;
  public static final int attrR1 = 0;
  public static final int attrR2 = 11;
  public static final int attrS = 1;
  public static final int attrS0 = 1;
  public static final int attrS1 = 2;
  public static final int attrS2 = 12;
  public static final int attrT = 2;
  public static final int attrT0 = 2;
  public static final int attrT2 = 13;
  public static final int attrU = 3;
  public static final int attrU0 = 3;
  public static final int attrU1 = 0;
  public static final int attrU2 = 14;
  public static final int attrV0 = 4;
  public static final int attrV1 = 1;
  public static final int attrV2 = 15;
  /**
   * attrW to attrZ restart at 0 and repeat the 0 to 3 run of attrR to attrU.
   */
  public static final int attrW = 0;
  public static final int attrW0 = 5;
  public static final int attrX = 1;
  public static final int attrX0 = 6;
  public static final int attrX1 = 0;
  public static final int attrX2 = 0;
  public static final int attrY = 2;
  public static final int attrY0 = 7;
  public static final int attrY1 = 1;
  public static final int attrY2 = 2;
  public static final int attrZ = 3;
  public static final int attrZ0 = 8;
  public static final int attrZ1 = 2;
  public static final int attrZ2 = 3;
  /**
   * styleableLowerA3 to styleableLowerZ3 run 4 to 29 in steps of one, one value per letter.
   */
  public static final int styleableLowerA0 = 4;
  public static final int styleableLowerA2 = 3;
  public static final int styleableLowerA3 = 4;
  /**
   * The unsuffixed styleableLower values rise with gaps, for example 3 at styleableLowerE then 7
   * at styleableLowerF, and restart at 0 for U, W and Y.
   */
  public static final int styleableLowerB = 0;
  public static final int styleableLowerB0 = 5;
  public static final int styleableLowerB1 = 0;
  public static final int styleableLowerB2 = 4;
  public static final int styleableLowerB3 = 5;
  public static final int styleableLowerC = 1;
  public static final int styleableLowerC0 = 6;
  public static final int styleableLowerC1 = 3;
  public static final int styleableLowerC2 = 5;
  public static final int styleableLowerC3 = 6;
  public static final int styleableLowerD = 2;
  public static final int styleableLowerD2 = 6;
  public static final int styleableLowerD3 = 7;
  public static final int styleableLowerE = 3;
  public static final int styleableLowerE0 = 1;
  public static final int styleableLowerE1 = 0;
  public static final int styleableLowerE2 = 7;
  public static final int styleableLowerE3 = 8;
  public static final int styleableLowerF = 7;
  public static final int styleableLowerF0 = 2;
  public static final int styleableLowerF1 = 1;
  public static final int styleableLowerF2 = 8;
  public static final int styleableLowerF3 = 9;
  public static final int styleableLowerG = 9;
  public static final int styleableLowerG0 = 3;
  public static final int styleableLowerG2 = 9;
  public static final int styleableLowerG3 = 10;
  public static final int styleableLowerH = 10;
  public static final int styleableLowerH0 = 4;
  public static final int styleableLowerH1 = 0;
  public static final int styleableLowerH2 = 10;
  public static final int styleableLowerH3 = 11;
  public static final int styleableLowerI = 12;
  public static final int styleableLowerI0 = 5;
  public static final int styleableLowerI1 = 1;
  public static final int styleableLowerI2 = 11;
  public static final int styleableLowerI3 = 12;
  public static final int styleableLowerJ = 13;
  public static final int styleableLowerJ0 = 6;
  public static final int styleableLowerJ1 = 2;
  public static final int styleableLowerJ2 = 12;
  public static final int styleableLowerJ3 = 13;
  public static final int styleableLowerK = 14;
  public static final int styleableLowerK0 = 7;
  public static final int styleableLowerK1 = 3;
  public static final int styleableLowerK2 = 13;
  public static final int styleableLowerK3 = 14;
  public static final int styleableLowerL = 15;
  public static final int styleableLowerL0 = 8;
  public static final int styleableLowerL1 = 4;
  public static final int styleableLowerL2 = 14;
  public static final int styleableLowerL3 = 15;
  public static final int styleableLowerM = 17;
  public static final int styleableLowerM0 = 9;
  public static final int styleableLowerM1 = 5;
  public static final int styleableLowerM2 = 15;
  public static final int styleableLowerM3 = 16;
  public static final int styleableLowerN = 20;
  public static final int styleableLowerN0 = 10;
  public static final int styleableLowerN2 = 16;
  public static final int styleableLowerN3 = 17;
  public static final int styleableLowerO = 22;
  public static final int styleableLowerO0 = 11;
  /**
   * styleableLowerO1 to styleableLowerZ1 run 0 to 11 in steps of one.
   */
  public static final int styleableLowerO1 = 0;
  public static final int styleableLowerO3 = 18;
  public static final int styleableLowerP = 25;
  public static final int styleableLowerP0 = 12;
  public static final int styleableLowerP1 = 1;
  /**
   * styleableLowerP2 restarts the 2-suffixed values at 0 after styleableLowerA2 to
   * styleableLowerN2 ran 3 to 16 without gaps.
   */
  public static final int styleableLowerP2 = 0;
  public static final int styleableLowerP3 = 19;
  public static final int styleableLowerQ = 26;
  public static final int styleableLowerQ0 = 13;
  public static final int styleableLowerQ1 = 2;
  public static final int styleableLowerQ2 = 1;
  public static final int styleableLowerQ3 = 20;
  public static final int styleableLowerR = 27;
  public static final int styleableLowerR0 = 14;
  public static final int styleableLowerR1 = 3;
  public static final int styleableLowerR2 = 2;
  public static final int styleableLowerR3 = 21;
  public static final int styleableLowerS = 28;
  /**
   * styleableLowerS0 jumps from 14 at styleableLowerR0 to 17, so the 0-suffixed series skips 15
   * and 16.
   */
  public static final int styleableLowerS0 = 17;
  public static final int styleableLowerS1 = 4;
  public static final int styleableLowerS2 = 3;
  public static final int styleableLowerS3 = 22;
  public static final int styleableLowerT0 = 18;
  public static final int styleableLowerT1 = 5;
  public static final int styleableLowerT2 = 4;
  public static final int styleableLowerT3 = 23;
  public static final int styleableLowerU = 0;
  public static final int styleableLowerU1 = 6;
  public static final int styleableLowerU3 = 24;
  public static final int styleableLowerV0 = 0;
  public static final int styleableLowerV1 = 7;
  public static final int styleableLowerV2 = 0;
  public static final int styleableLowerV3 = 25;
  public static final int styleableLowerW = 0;
  public static final int styleableLowerW0 = 1;
  public static final int styleableLowerW1 = 8;
  public static final int styleableLowerW2 = 1;
  public static final int styleableLowerW3 = 26;
  /**
   * styleableLowerX0 to styleableLowerZ0 jump to 84, 114 and 115; like attrA0 to attrI0 they fit
   * only the 125 positions of styleableLowerU0.
   */
  public static final int styleableLowerX0 = 84;
  public static final int styleableLowerX1 = 9;
  public static final int styleableLowerX2 = 2;
  public static final int styleableLowerX3 = 27;
  public static final int styleableLowerY = 0;
  public static final int styleableLowerY0 = 114;
  public static final int styleableLowerY1 = 10;
  public static final int styleableLowerY2 = 3;
  public static final int styleableLowerY3 = 28;
  public static final int styleableLowerZ = 2;
  public static final int styleableLowerZ0 = 115;
  public static final int styleableLowerZ1 = 11;
  public static final int styleableLowerZ2 = 4;
  public static final int styleableLowerZ3 = 29;

  /**
   * Holds 29 ids, so valid positions are 0 to 28, and a larger index throws
   * ArrayIndexOutOfBoundsException. final fixes only the reference: elements can still be
   * assigned, and a write would be seen by every reader of this shared array.
   */
  public static final int[] styleableLowerA = {
    2130968638, 2130968645, 2130968646, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788,
    2130968789, 2130968825, 2130968849, 2130968850, 2130968876, 2130968963, 2130968969, 2130968975,
    2130968976, 2130968979, 2130968992, 2130969007, 2130969115, 2130969170, 2130969216, 2130969233,
    2130969234, 2130969315, 2130969318, 2130969411, 2130969421
  };

  /**
   * A single id, so 0 is the only valid position.
   */
  public static final int[] styleableLowerT = {
    16842931
  };

  /**
   * Also a single id; only position 0 is valid.
   */
  public static final int[] styleableLowerV = {
    16843071
  };

  /**
   * Six ids, positions 0 to 5; its first two entries equal the first two of styleableLowerA.
   */
  public static final int[] styleableLowerX = {
    2130968638, 2130968645, 2130968747, 2130968963, 2130969318, 2130969421
  };

  /**
   * Eight ids, positions 0 to 7.
   */
  public static final int[] styleableD = {
    16842994, 2130968692, 2130968693, 2130969104, 2130969105, 2130969167, 2130969278, 2130969280
  };

  /**
   * Four ids, positions 0 to 3.
   */
  public static final int[] styleableM = {
    16843033, 2130969294, 2130969409, 2130969410
  };

  /**
   * Four ids, positions 0 to 3; its first value is also the third entry of styleableLowerU2.
   */
  public static final int[] styleableQ = {
    16843074, 2130969406, 2130969407, 2130969408
  };

  /**
   * Seven ids, positions 0 to 6; its first value also opens styleableLowerD0.
   */
  public static final int[] styleableV = {
    16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
  };

  /**
   * 21 ids, positions 0 to 20.
   */
  public static final int[] styleableLowerD0 = {
    16842804, 2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968858, 2130968859,
    2130968860, 2130968861, 2130968863, 2130968864, 2130968865, 2130968866, 2130968922, 2130968944,
    2130968952, 2130969029, 2130969098, 2130969364, 2130969392
  };

  /**
   * 125 ids, positions 0 to 124, the only array here long enough for index constants above 29.
   */
  public static final int[] styleableLowerU0 = {
    16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
    2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
    2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
    2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
    2130968610, 2130968612, 2130968613, 2130968614, 2130968615, 2130968631, 2130968668, 2130968685,
    2130968686, 2130968687, 2130968688, 2130968689, 2130968695, 2130968696, 2130968709, 2130968716,
    2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968766,
    2130968767, 2130968774, 2130968797, 2130968840, 2130968845, 2130968846, 2130968851, 2130968853,
    2130968868, 2130968869, 2130968872, 2130968873, 2130968875, 2130968975, 2130968991, 2130969100,
    2130969101, 2130969102, 2130969103, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110,
    2130969111, 2130969112, 2130969113, 2130969114, 2130969193, 2130969194, 2130969195, 2130969215,
    2130969217, 2130969237, 2130969239, 2130969240, 2130969241, 2130969258, 2130969261, 2130969263,
    2130969264, 2130969291, 2130969292, 2130969330, 2130969375, 2130969377, 2130969378, 2130969379,
    2130969381, 2130969382, 2130969383, 2130969384, 2130969387, 2130969388, 2130969423, 2130969424,
    2130969425, 2130969426, 2130969454, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468,
    2130969469, 2130969470, 2130969471, 2130969472, 2130969473
  };

  /**
   * One id; only position 0 is valid.
   */
  public static final int[] styleableJ0 = {
    2130968619
  };

  /**
   * Four ids, positions 0 to 3.
   */
  public static final int[] styleableL0 = {
    16843015, 2130968690, 2130968697, 2130968698
  };

  /**
   * Nine ids, positions 0 to 8.
   */
  public static final int[] styleableQ0 = {
    16842927, 16842948, 16843046, 16843047, 16843048, 2130968850, 2130968852, 2130969146, 2130969273
  };

  /**
   * Four ids, positions 0 to 3; its first value matches the single entry of styleableLowerT.
   */
  public static final int[] styleableLowerA1 = {
    16842931, 16842996, 16842997, 16843137
  };

  /**
   * Two ids, positions 0 and 1.
   */
  public static final int[] styleableLowerD1 = {
    16843436, 16843437
  };

  /**
   * Six ids, positions 0 to 5.
   */
  public static final int[] styleableLowerG1 = {
    16842766, 16842960, 16843156, 16843230, 16843231, 16843232
  };

  /**
   * 23 ids, positions 0 to 22.
   */
  public static final int[] styleableLowerN1 = {
    16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
    16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968621, 2130968783,
    2130968986, 2130968987, 2130969175, 2130969272, 2130969428
  };

  /**
   * Nine ids, positions 0 to 8.
   */
  public static final int[] styleableL1 = {
    16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969231, 2130969313
  };

  /**
   * Three ids, positions 0 to 2.
   */
  public static final int[] styleableQ1 = {
    16843126, 16843465, 2130969184
  };

  /**
   * Two ids, positions 0 and 1.
   */
  public static final int[] styleableT1 = {
    2130969186, 2130969192
  };

  /**
   * 17 ids, positions 0 to 16.
   */
  public static final int[] styleableW1 = {
    16842970, 16843039, 16843296, 16843364, 2130968740, 2130968775, 2130968833, 2130968959,
    2130968988, 2130969030, 2130969235, 2130969236, 2130969256, 2130969257, 2130969314, 2130969322,
    2130969456
  };

  /**
   * Five ids, positions 0 to 4.
   */
  public static final int[] styleableLowerO2 = {
    16842930, 16843126, 16843131, 16843362, 2130969216
  };

  /**
   * 14 ids, positions 0 to 13.
   */
  public static final int[] styleableLowerU2 = {
    16843044, 16843045, 16843074, 2130969277, 2130969293, 2130969326, 2130969327, 2130969331,
    2130969400, 2130969401, 2130969402, 2130969432, 2130969437, 2130969438
  };

  /**
   * 16 ids, positions 0 to 15.
   */
  public static final int[] styleableJ2 = {
    16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
    16843108, 16843692, 16844165, 2130968944, 2130968952, 2130969364, 2130969392
  };

  /**
   * 30 ids, positions 0 to 29, the longest array after styleableLowerU0.
   */
  public static final int[] styleableW2 = {
    16842927, 16843072, 2130968691, 2130968748, 2130968749, 2130968784, 2130968785, 2130968786,
    2130968787, 2130968788, 2130968789, 2130969115, 2130969116, 2130969139, 2130969147, 2130969168,
    2130969169, 2130969216, 2130969315, 2130969316, 2130969317, 2130969411, 2130969413, 2130969414,
    2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420
  };

  /**
   * Five ids, positions 0 to 4.
   */
  public static final int[] styleableA3 = {
    16842752, 16842970, 2130969188, 2130969191, 2130969394
  };

  /**
   * Three ids, positions 0 to 2.
   */
  public static final int[] styleableD3 = {
    16842964, 2130968647, 2130968648
  };

  /**
   * Three ids, positions 0 to 2.
   */
  public static final int[] styleableH3 = {
    16842960, 16842994, 16842995
  };

}
