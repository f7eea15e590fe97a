/*
 * Holds fixed int arrays of ids, one array per group, along with int constants that give positions
 * inside them. A constant named groupIndexN holds the value N and pairs by prefix with that
 * group's array. For example, spinnerIndex2 reads spinnerAttributeIds[2]. The class has only
 * static final fields, so callers read them directly, and the int constants are compile-time
 * constants copied into the code that uses them. Because each index is tied to a position,
 * inserting, removing or reordering ids in an array changes which id every later index selects.
 */
package resourceids;

// Attribute id arrays and the indices of the entries inside them.
public final class StyleableAttrs {
  /**
   * The spinner indices 0 through 5 cover every slot of the six-entry spinnerAttributeIds, so
   * spinnerIndex2 selects its third id.
   */
  public static final int spinnerIndex2 = 2;

  /**
   * layoutAttributeIds holds 127 ids. Only positions 0, 1, 86 and 116 through 126 have a named
   * index here, and layoutIndex1 selects the second id.
   */
  public static final int layoutIndex1 = 1;

  /**
   * The recycler indices run from 0 to 22 and so name all 23 positions in recyclerAttributeIds.
   */
  public static final int recyclerIndex4 = 4;

  public static final int popupIndex2 = 2;

  /**
   * The tooltip indices 0 to 2 pair with the three-entry tooltipAttributeIdsArr, whose name ends
   * in Arr rather than following the plain pattern.
   */
  public static final int tooltipIndex0 = 0;

  public static final int spinnerIndex3 = 3;

  /**
   * A value of 86 means the 87th slot of layoutAttributeIds. Any id inserted before that slot
   * would make this constant select a different id.
   */
  public static final int layoutIndex86 = 86;

  public static final int recyclerIndex5 = 5;

  public static final int popupIndex3 = 3;

  public static final int tooltipIndex1 = 1;

  public static final int spinnerIndex4 = 4;

  public static final int layoutIndex116 = 116;

  public static final int recyclerIndex6 = 6;

  public static final int popupIndex4 = 4;

  public static final int tooltipIndex2 = 2;

  public static final int spinnerIndex5 = 5;

  public static final int layoutIndex117 = 117;

  public static final int recyclerIndex7 = 7;

  public static final int layoutIndex118 = 118;

  public static final int recyclerIndex8 = 8;

  public static final int layoutIndex119 = 119;

  public static final int recyclerIndex9 = 9;

  /**
   * animAttributeIds has 16 entries. Named anim indices exist for 0 to 2 and 10 to 15, and
   * animIndex15 reads its last id.
   */
  public static final int animIndex0 = 0;

  /**
   * The checkBox indices 0 to 7 name all eight ids in checkBoxAttributeIds.
   */
  public static final int checkBoxIndex0 = 0;

  public static final int layoutIndex120 = 120;

  public static final int recyclerIndex10 = 10;

  public static final int animIndex1 = 1;

  public static final int checkBoxIndex1 = 1;

  public static final int layoutIndex121 = 121;

  public static final int recyclerIndex11 = 11;

  public static final int animIndex2 = 2;

  public static final int checkBoxIndex2 = 2;

  public static final int layoutIndex122 = 122;

  public static final int recyclerIndex12 = 12;

  public static final int animIndex10 = 10;

  public static final int checkBoxIndex3 = 3;

  public static final int layoutIndex123 = 123;

  public static final int recyclerIndex13 = 13;

  public static final int animIndex11 = 11;

  public static final int checkBoxIndex4 = 4;

  public static final int layoutIndex124 = 124;

  public static final int recyclerIndex14 = 14;

  public static final int animIndex12 = 12;

  public static final int checkBoxIndex5 = 5;

  public static final int layoutIndex125 = 125;

  public static final int recyclerIndex15 = 15;

  public static final int animIndex13 = 13;

  public static final int checkBoxIndex6 = 6;

  public static final int layoutIndex126 = 126;

  public static final int recyclerIndex16 = 16;

  public static final int animIndex14 = 14;

  public static final int checkBoxIndex7 = 7;

  public static final int recyclerIndex17 = 17;

  public static final int animIndex15 = 15;

  /**
   * spaceAttributeIds has a single id, so spaceIndex0 is both its first and its last position.
   */
  public static final int spaceIndex0 = 0;

  public static final int recyclerIndex18 = 18;

  public static final int recyclerIndex19 = 19;

  /**
   * cardAttributeIds has 30 entries, and the card indices here reach up to 29, which is its last
   * slot.
   */
  public static final int cardIndex0 = 0;

  /**
   * gridAttributeIds has four ids. The grid indices here are 1 to 3, the last three.
   */
  public static final int gridIndex1 = 1;

  /**
   * The switch indices 0 to 3 cover the four ids of switchAttributeIds.
   */
  public static final int switchIndex0 = 0;

  public static final int recyclerIndex20 = 20;

  public static final int cardIndex2 = 2;

  public static final int gridIndex2 = 2;

  public static final int switchIndex1 = 1;

  public static final int recyclerIndex21 = 21;

  public static final int cardIndex3 = 3;

  public static final int gridIndex3 = 3;

  public static final int switchIndex2 = 2;

  public static final int recyclerIndex22 = 22;

  public static final int cardIndex4 = 4;

  public static final int switchIndex3 = 3;

  public static final int cardIndex5 = 5;

  /**
   * The toolbar indices 0 to 3 cover the four ids of toolbarAttributeIds.
   */
  public static final int toolbarIndex0 = 0;

  /**
   * frameAttributeIds has nine ids. The named frame indices are 1, 5, 7 and 8, and frameIndex8
   * reads the last id.
   */
  public static final int frameIndex1 = 1;

  public static final int cardIndex6 = 6;

  public static final int toolbarIndex1 = 1;

  /**
   * The tab indices 0 to 3 cover the four ids of tabAttributeIds.
   */
  public static final int tabIndex0 = 0;

  public static final int frameIndex5 = 5;

  public static final int cardIndex7 = 7;

  public static final int toolbarIndex2 = 2;

  public static final int tabIndex1 = 1;

  public static final int frameIndex7 = 7;

  public static final int cardIndex8 = 8;

  public static final int toolbarIndex3 = 3;

  public static final int tabIndex2 = 2;

  public static final int frameIndex8 = 8;

  public static final int cardIndex9 = 9;

  public static final int tabIndex3 = 3;

  public static final int cardIndex10 = 10;

  /**
   * The view indices 0 to 6 cover all seven ids of viewAttributeIds.
   */
  public static final int viewIndex0 = 0;

  /**
   * linearAttributeIds has three ids. The indices given here are 0 and 2, its first and last.
   */
  public static final int linearIndex0 = 0;

  public static final int cardIndex11 = 11;

  /**
   * The three ids pair with badgeIndex0 to badgeIndex2. final fixes only the array reference: any
   * caller can overwrite an element, and every other reader then sees the changed value.
   */
  public static final int[] badgeAttributeIds = new int[] {
      16842964, 2130903097, 2130903098};

  public static final int viewIndex1 = 1;

  public static final int linearIndex2 = 2;

  public static final int cardIndex12 = 12;

  /**
   * themeAttributeIds has 29 entries, so themeIndex28 is its last valid position.
   */
  public static final int themeIndex0 = 0;

  public static final int viewIndex2 = 2;

  /**
   * The seekBar indices 0 to 8 cover all nine ids of seekBarAttributeIds.
   */
  public static final int seekBarIndex0 = 0;

  public static final int cardIndex13 = 13;

  public static final int themeIndex1 = 1;

  public static final int viewIndex3 = 3;

  public static final int seekBarIndex1 = 1;

  public static final int cardIndex14 = 14;

  public static final int themeIndex2 = 2;

  public static final int viewIndex4 = 4;

  public static final int seekBarIndex2 = 2;

  /**
   * The two scroll indices cover both ids of scrollAttributeIds.
   */
  public static final int scrollIndex0 = 0;

  public static final int cardIndex15 = 15;

  public static final int themeIndex3 = 3;

  public static final int viewIndex5 = 5;

  public static final int seekBarIndex3 = 3;

  public static final int scrollIndex1 = 1;

  public static final int cardIndex16 = 16;

  public static final int themeIndex7 = 7;

  public static final int viewIndex6 = 6;

  public static final int seekBarIndex4 = 4;

  public static final int cardIndex17 = 17;

  /**
   * This array has length zero. Indexing it with any value, even 0, throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final int[] emptyAttributeIds = new int[] {
      
  };

  /**
   * Also length zero, but it is a separate array object from emptyAttributeIds, because each new
   * int[] creates its own array, so comparing the two with == gives false.
   */
  public static final int[] emptyAttributeIdsO = new int[] {
      
  };

  public static final int themeIndex9 = 9;

  public static final int seekBarIndex5 = 5;

  /**
   * The search indices 0 to 16 name all 17 positions of searchAttributeIds.
   */
  public static final int searchIndex0 = 0;

  public static final int cardIndex18 = 18;

  public static final int themeIndex10 = 10;

  /**
   * textAttributeIds has 22 entries. Named text indices run from 1 to 15, plus 18 and 19.
   */
  public static final int textIndex1 = 1;

  public static final int seekBarIndex6 = 6;

  public static final int searchIndex1 = 1;

  public static final int cardIndex19 = 19;

  public static final int themeIndex12 = 12;

  public static final int textIndex2 = 2;

  public static final int seekBarIndex7 = 7;

  public static final int searchIndex2 = 2;

  public static final int cardIndex20 = 20;

  public static final int themeIndex13 = 13;

  public static final int textIndex3 = 3;

  public static final int seekBarIndex8 = 8;

  public static final int searchIndex3 = 3;

  public static final int cardIndex21 = 21;

  public static final int themeIndex14 = 14;

  public static final int textIndex4 = 4;

  public static final int searchIndex4 = 4;

  public static final int cardIndex22 = 22;

  public static final int themeIndex15 = 15;

  public static final int textIndex5 = 5;

  public static final int searchIndex5 = 5;

  public static final int cardIndex23 = 23;

  public static final int themeIndex17 = 17;

  public static final int textIndex6 = 6;

  /**
   * The two divider indices cover both ids of dividerAttributeIds.
   */
  public static final int dividerIndex0 = 0;

  public static final int searchIndex6 = 6;

  public static final int cardIndex24 = 24;

  public static final int themeIndex20 = 20;

  public static final int textIndex7 = 7;

  public static final int dividerIndex1 = 1;

  public static final int searchIndex7 = 7;

  public static final int cardIndex25 = 25;

  public static final int themeIndex22 = 22;

  public static final int textIndex8 = 8;

  public static final int searchIndex8 = 8;

  public static final int cardIndex26 = 26;

  public static final int themeIndex25 = 25;

  public static final int textIndex9 = 9;

  /**
   * The menu indices 0 to 5 cover all six ids of menuAttributeIds.
   */
  public static final int menuIndex0 = 0;

  public static final int searchIndex9 = 9;

  public static final int cardIndex27 = 27;

  public static final int themeIndex26 = 26;

  public static final int textIndex10 = 10;

  public static final int menuIndex1 = 1;

  public static final int searchIndex10 = 10;

  public static final int cardIndex28 = 28;

  public static final int themeIndex27 = 27;

  public static final int textIndex11 = 11;

  public static final int menuIndex2 = 2;

  public static final int searchIndex11 = 11;

  public static final int cardIndex29 = 29;

  public static final int themeIndex28 = 28;

  public static final int textIndex12 = 12;

  public static final int menuIndex3 = 3;

  public static final int searchIndex12 = 12;

  public static final int textIndex13 = 13;

  public static final int menuIndex4 = 4;

  public static final int searchIndex13 = 13;

  /**
   * chipAttributeIdsArr has five ids. chipIndex0 and chipIndex4 select its first and last.
   */
  public static final int chipIndex0 = 0;

  /**
   * pointerAttributeIds has one id, so 0 is its only valid index.
   */
  public static final int pointerIndex0 = 0;

  public static final int textIndex14 = 14;

  public static final int menuIndex5 = 5;

  public static final int searchIndex14 = 14;

  public static final int chipIndex4 = 4;

  public static final int textIndex15 = 15;

  public static final int searchIndex15 = 15;

  /**
   * listViewAttributeIds has one id, so 0 is its only valid index.
   */
  public static final int listViewIndex0 = 0;

  public static final int textIndex18 = 18;

  public static final int recyclerIndex0 = 0;

  public static final int searchIndex16 = 16;

  public static final int badgeIndex0 = 0;

  public static final int textIndex19 = 19;

  public static final int recyclerIndex1 = 1;

  public static final int badgeIndex1 = 1;

  public static final int recyclerIndex2 = 2;

  /**
   * The popup indices 0 to 4 cover all five ids of popupAttributeIds.
   */
  public static final int popupIndex0 = 0;

  public static final int badgeIndex2 = 2;

  public static final int spinnerIndex0 = 0;

  public static final int layoutIndex0 = 0;

  public static final int recyclerIndex3 = 3;

  public static final int popupIndex1 = 1;

  /**
   * The ids here run in ascending order. The last four also appear, in the same relative order, at
   * the end of textAttributeIds.
   */
  public static final int[] animAttributeIds = new int[] {
      16842901, 16842902, 16842903, 
      16842904, 16842906, 16842907, 
      16843105, 16843106, 16843107, 
      16843108, 16843692, 16844165, 
      2130903191, 2130903200, 2130903308, 
      2130903319};

  /**
   * Two ids. No constant in this class names a button index, and the same holds for the dialog,
   * image, progress and rating arrays, so their entries are reached by literal position.
   */
  public static final int[] buttonAttributeIds = new int[] {
      2130903186, 2130903216};

  /**
   * Thirty ids. The run from 2130903147 to 2130903152 also appears in themeAttributeIds, so one id
   * can sit at different positions in different arrays.
   */
  public static final int[] cardAttributeIds = new int[] {
      16842927, 16843072, 2130903107, 
      2130903131, 2130903132, 2130903147, 
      2130903148, 2130903149, 2130903150, 
      2130903151, 2130903152, 2130903238, 
      2130903239, 2130903240, 2130903242, 
      2130903244, 2130903245, 2130903259, 
      2130903299, 2130903300, 2130903301, 
      2130903330, 2130903331, 2130903332, 
      2130903333, 2130903334, 2130903335, 
      2130903336, 2130903337, 2130903338};

  public static final int[] checkBoxAttributeIds = new int[] {
      16842994, 2130903108, 2130903109, 
      2130903227, 2130903228, 2130903243, 
      2130903285, 2130903286};

  public static final int[] chipAttributeIdsArr = new int[] {
      16842752, 16842970, 2130903251, 
      2130903252, 2130903320};

  public static final int[] dialogAttributeIds = new int[] {
      16843044, 16843045, 16843074, 
      2130903284, 2130903294, 2130903304, 
      2130903305, 2130903307, 2130903322, 
      2130903323, 2130903324, 2130903345, 
      2130903346, 2130903347};

  public static final int[] dividerAttributeIds = new int[] {
      16843436, 16843437};

  public static final int[] frameAttributeIds = new int[] {
      16842926, 16843052, 16843053, 
      16843054, 16843055, 16843056, 
      16843057, 2130903261, 2130903297};

  public static final int[] gridAttributeIds = new int[] {
      16843033, 2130903295, 2130903328, 
      2130903329};

  public static final int[] imageAttributeIds = new int[] {
      2130903086, 2130903087, 2130903099, 
      2130903133, 2130903173, 2130903202, 
      2130903287, 2130903321};

  /**
   * The largest array, with 127 ascending ids. layoutIndex126 reads the last one, and any index of
   * 127 or above would throw.
   */
  public static final int[] layoutAttributeIds = new int[] {
      16842839, 16842926, 2130903040, 
      2130903041, 2130903042, 2130903043, 
      2130903044, 2130903045, 2130903046, 
      2130903047, 2130903048, 2130903049, 
      2130903050, 2130903051, 2130903052, 
      2130903054, 2130903055, 2130903056, 
      2130903057, 2130903058, 2130903059, 
      2130903060, 2130903061, 2130903062, 
      2130903063, 2130903064, 2130903065, 
      2130903066, 2130903067, 2130903068, 
      2130903069, 2130903070, 2130903071, 
      2130903072, 2130903076, 2130903078, 
      2130903079, 2130903080, 2130903081, 
      2130903088, 2130903100, 2130903101, 
      2130903102, 2130903103, 2130903104, 
      2130903105, 2130903111, 2130903112, 
      2130903125, 2130903126, 2130903134, 
      2130903135, 2130903136, 2130903137, 
      2130903138, 2130903139, 2130903140, 
      2130903141, 2130903142, 2130903144, 
      2130903158, 2130903161, 2130903162, 
      2130903163, 2130903166, 2130903168, 
      2130903179, 2130903180, 2130903181, 
      2130903182, 2130903183, 2130903206, 
      2130903214, 2130903223, 2130903224, 
      2130903225, 2130903226, 2130903229, 
      2130903230, 2130903231, 2130903232, 
      2130903233, 2130903234, 2130903235, 
      2130903236, 2130903237, 2130903254, 
      2130903255, 2130903256, 2130903258, 
      2130903260, 2130903268, 2130903269, 
      2130903270, 2130903271, 2130903275, 
      2130903278, 2130903279, 2130903280, 
      2130903288, 2130903289, 2130903306, 
      2130903309, 2130903310, 2130903311, 
      2130903312, 2130903313, 2130903314, 
      2130903315, 2130903316, 2130903317, 
      2130903318, 2130903340, 2130903341, 
      2130903342, 2130903343, 2130903349, 
      2130903351, 2130903352, 2130903353, 
      2130903354, 2130903355, 2130903356, 
      2130903357, 2130903358, 2130903359, 
      2130903360};

  public static final int[] linearAttributeIds = new int[] {
      16843126, 16843465, 2130903249};

  public static final int[] listViewAttributeIds = new int[] {
      16843071};

  public static final int[] menuAttributeIds = new int[] {
      16842766, 16842960, 16843156, 
      16843230, 16843231, 16843232};

  public static final int[] pointerAttributeIds = new int[] {
      16842931};

  public static final int[] popupAttributeIds = new int[] {
      16842930, 16843126, 16843131, 
      16843362, 2130903259};

  public static final int[] progressAttributeIds = new int[] {
      16842931, 16842996, 16842997, 
      16843137};

  public static final int[] ratingAttributeIds = new int[] {
      2130903296};

  /**
   * Twenty-three ids. Its first group of values is all 1684xxxx, and the 2130903xxx ids begin at
   * position 13.
   */
  public static final int[] recyclerAttributeIds = new int[] {
      16842754, 16842766, 16842960, 
      16843014, 16843156, 16843230, 
      16843231, 16843233, 16843234, 
      16843235, 16843236, 16843237, 
      16843375, 2130903053, 2130903073, 
      2130903074, 2130903084, 2130903146, 
      2130903209, 2130903210, 2130903248, 
      2130903282, 2130903344};

  public static final int[] scrollAttributeIds = new int[] {
      2130903250, 2130903253};

  public static final int[] searchAttributeIds = new int[] {
      16842970, 16843039, 16843296, 
      16843364, 2130903129, 2130903145, 
      2130903160, 2130903203, 2130903211, 
      2130903221, 2130903265, 2130903266, 
      2130903273, 2130903274, 2130903298, 
      2130903303, 2130903350};

  public static final int[] seekBarAttributeIds = new int[] {
      16842927, 16842948, 16843046, 
      16843047, 16843048, 2130903165, 
      2130903167, 2130903241, 2130903283};

  public static final int[] spaceAttributeIds = new int[] {
      2130903082};

  public static final int[] spinnerAttributeIds = new int[] {
      2130903094, 2130903095, 2130903130, 
      2130903204, 2130903302, 2130903339};

  public static final int[] switchAttributeIds = new int[] {
      16843016, 2130903122, 2130903123, 
      2130903124};

  public static final int[] tabAttributeIds = new int[] {
      16843015, 2130903106, 2130903113, 
      2130903114};

  /**
   * Twenty-two ids. Its first id, 16842804, is also the first id of viewAttributeIds.
   */
  public static final int[] textAttributeIds = new int[] {
      16842804, 2130903089, 2130903090, 
      2130903091, 2130903092, 2130903093, 
      2130903169, 2130903170, 2130903171, 
      2130903172, 2130903174, 2130903175, 
      2130903176, 2130903177, 2130903185, 
      2130903189, 2130903191, 2130903200, 
      2130903220, 2130903222, 2130903308, 
      2130903319};

  /**
   * Twenty-nine ids. Its first two ids match the first two of spinnerAttributeIds.
   */
  public static final int[] themeAttributeIds = new int[] {
      2130903094, 2130903095, 2130903096, 
      2130903147, 2130903148, 2130903149, 
      2130903150, 2130903151, 2130903152, 
      2130903159, 2130903164, 2130903165, 
      2130903184, 2130903204, 2130903205, 
      2130903206, 2130903207, 2130903208, 
      2130903215, 2130903218, 2130903238, 
      2130903246, 2130903259, 2130903263, 
      2130903264, 2130903299, 2130903302, 
      2130903330, 2130903339};

  public static final int[] toolbarAttributeIds = new int[] {
      16843074, 2130903325, 2130903326, 
      2130903327};

  public static final int[] tooltipAttributeIdsArr = new int[] {
      16842960, 16842994, 16842995};

  /**
   * Seven ids, which viewIndex0 to viewIndex6 address one to one.
   */
  public static final int[] viewAttributeIds = new int[] {
      16842804, 16843117, 16843118, 
      16843119, 16843120, 16843666, 
      16843667};
}
